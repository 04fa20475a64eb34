package com.bumptech.glide.g.b;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A base {@link k} for an {@link ImageView} that shows placeholder, error and loaded
 * drawables in the view and leaves displaying the loaded resource to subclasses.
 *
 * @param <Z> The type of resource shown in the view.
 */
public abstract class e<Z> extends k<ImageView, Z> implements com.bumptech.glide.g.a.c.a {

    public e(ImageView view) {
        super(view);
    }

    /**
     * Reads and replaces the view's current drawable, which lets a transition work on what the
     * view shows.
     */
    @Override
    public Drawable b() {
        return a_5.getDrawable();
    }

    @Override
    public void c(Drawable resource) {
        a_5.setImageDrawable(resource);
    }

    @Override
    public void a(Drawable placeholder) {
        a_5.setImageDrawable(placeholder);
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        a_5.setImageDrawable(errorDrawable);
    }

    @Override
    public void b(Drawable placeholder) {
        a_5.setImageDrawable(placeholder);
    }

    /**
     * A transition that is present and returns true from a(result, this) displays the result
     * itself. Otherwise the subclass sets it directly.
     */
    @Override
    public void a(Z result, com.bumptech.glide.g.a.c<? super Z> transition) {
        if (transition == null || !transition.a(result, this)) {
            a(result);
        }
    }

    protected abstract void a(Z resource);
}
