package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.c_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.resource.a_2;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Requests frames one at a time through f_3. Each frame is handed over at its target time, and the
 * listener gets that frame's index.
 */
class f {
    private final b a_4;
    private final com.bumptech.glide.b.a b;
    private final Handler c;
    private c_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> f_3;
    /**
     * True between a() and b(); e() requests a frame only while this is set.
     */
    private boolean d = false;
    /**
     * True while one frame load is outstanding, so at most one load is in flight.
     */
    private boolean e = false;
    /**
     * Set by c(); a frame that arrives afterwards is sent back for clearing instead of being
     * shown.
     */
    private boolean h;

    private a g;

    public interface b {
        void b(int index);
    }

    public f(Context context, b listener, com.bumptech.glide.b.a gifDecoder, int targetWidth,
             int targetHeight) {
        this(listener, gifDecoder, null,
                a(context, gifDecoder, targetWidth, targetHeight, e_2.a(context).a()));
    }

    f(b listener, com.bumptech.glide.b.a gifDecoder, Handler handler,
      c_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> requestBuilder) {
        // The default handler uses the main looper, so frame delivery and clearing run on the main
        // thread through c.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new c());
        }
        this.a_4 = listener;
        this.b = gifDecoder;
        this.c = handler;
        this.f_3 = requestBuilder;
    }

    /**
     * Sets a transformation for the frames loaded from now on.
     *
     * @param transformation to be used in next loaded frame
     */
    public void a(com.bumptech.glide.load.g<Bitmap> transformation) {
        if (transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        f_3 = f_3.c(transformation);
    }

    /** Start loading frames; does nothing while already running. */
    public void a() {
        if (d) {
            return;
        }
        d = true;
        // A restart clears h so that arriving frames are shown again.
        h = false;
        e();
    }

    /** Stop loading frames, can be restarted by calling {@link #a()} again. */
    public void b() {
        d = false;
    }

    /** Stops loading and releases the current frame. */
    public void c() {
        b();
        if (g != null) {
            e_2.a(g);
            g = null;
        }
        // Set after the current frame is released, so a load still in flight is also cleared when
        // it arrives.
        h = true;
    }

    public Bitmap d() {
        return g != null ? g.a() : null;
    }

    private void e() {
        if (!d || e) {
            return;
        }
        e = true;

        // Advances the decoder first. The target time is then now plus b.b(): at uptime 1000 with
        // b.b() returning 100, the frame is due at 1100.
        b.a();
        long targetTime = SystemClock.uptimeMillis() + b.b();

        a target = new a(c, b.d(), targetTime);
        // A fresh d for each frame gives every request a distinct signature, so no two frame loads
        // share a key.
        f_3.b(new d()).a(target);
    }

    /**
     * Runs on the handler's thread once a frame reaches its target time.
     */
    void a(a frame) {
        if (h) {
            c.obtainMessage(2, frame).sendToTarget();
            return;
        }

        // The old frame is sent for clearing only after the new one is stored and reported, so the
        // shown frame is never the one released.
        a toRecycle = g;
        g = frame;
        a_4.b(frame.b);

        if (toRecycle != null) {
            c.obtainMessage(2, toRecycle).sendToTarget();
        }

        // Clearing e and calling e() again chains the next frame load.
        e = false;
        e();
    }

    private static c_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> a(Context context,
            com.bumptech.glide.b.a gifDecoder, int targetWidth, int targetHeight,
            com.bumptech.glide.load.b.a.c bitmapPool) {
        h bitmapTransformation = new h(bitmapPool);
        g streamModelLoader = new g();
        b_2 transformation = a_2.b();
        return e_2.b(context).a(streamModelLoader, com.bumptech.glide.b.a.class) //
                .a(gifDecoder) //
                .a(Bitmap.class) //
                .b(transformation) //
                .b(bitmapTransformation) //
                .b(true) //
                .b(com.bumptech.glide.load.b.b_2.NONE) //
                .b(targetWidth, targetHeight);
    }

    /** A target for decoding a single frame. */
    static class a extends com.bumptech.glide.g.b.g<Bitmap> {
        private final Handler a;
        private final int b;
        private final long c;
        private Bitmap d;

        public a(Handler handler, int index, long targetTime) {
            this.a = handler;
            this.b = index;
            this.c = targetTime;
        }

        public Bitmap a() {
            return d;
        }

        @Override
        public void a(Bitmap resource, com.bumptech.glide.g.a.c<? super Bitmap> glideAnimation) {
            this.d = resource;
            Message msg = a.obtainMessage(1, this);
            // The frame is delivered no earlier than its target time; if it finishes late, it is
            // handled as soon as the handler gets to it.
            a.sendMessageAtTime(msg, c);
        }
    }

    private class c implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 shows a frame. Message 2 clears a frame target that is no longer needed.
            if (msg.what == 1) {
                a frame = (a) msg.obj;
                a(frame);
                return true;
            } else if (msg.what == 2) {
                e_2.a((a) msg.obj);
            }
            return false;
        }
    }

    /** Used to load frames with unique signatures. */
    static class d implements com.bumptech.glide.load.c_2 {
        private final UUID a;

        /** Uses a UUID to uniquely identify the object. */
        public d() {
            this(UUID.randomUUID());
        }

        d(UUID key) {
            this.a = key;
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hash use only the UUID, so two d objects match only when built with the
            // same key.
            if (o instanceof d) {
                d other = (d) o;
                return other.a.equals(a);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return a.hashCode();
        }

        @Override
        public void a(MessageDigest messageDigest) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }
}
