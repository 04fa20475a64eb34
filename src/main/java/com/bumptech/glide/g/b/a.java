package com.bumptech.glide.g.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.g.b_2;

/**
 * A base {@link j} implementation that leaves all lifecycle methods empty for
 * subclasses to optionally override.
 *
 * @param <Z> The type of resource that will be loaded into this target.
 */
public abstract class a<Z> implements j<Z> {
    /**
     * Holds the request last passed to a(b_2); it stays null until one is set.
     */
    private b_2 a_4;

    @Override
    public void a(b_2 request) {
        this.a_4 = request;
    }

    /**
     * Returns null when no request has been set yet.
     */
    @Override
    public b_2 c() {
        return a_4;
    }

    /**
     * The lifecycle callbacks below do nothing, so subclasses override only the ones they need.
     */
    @Override
    public void b(Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void a(Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void a(Exception e, Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void d() {
        // Do nothing.
    }

    @Override
    public void e() {
        // Do nothing.
    }

    @Override
    public void f() {
        // Do nothing.
    }
}
