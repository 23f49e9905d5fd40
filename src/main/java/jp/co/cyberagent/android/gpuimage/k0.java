package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.Preconditions;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.model.c_2;
import jp.co.cyberagent.android.gpuimage.model.d_2;

/**
 * Group filter that rebuilds its chain from a filter property (A) and an effect property (B).
 */
public class k0 extends m0 {
    private u0 v;
    private o0 u;
    private v0 w;
    private jp.co.cyberagent.android.gpuimage.x2.c_2 C = new jp.co.cyberagent.android.gpuimage.x2.c_2();
    private i0 x;
    private r y;
    private d_2 A;
    private c_2 B;
    private boolean z = true;

    private void b(Context context, d_2 filterProperty) {
        Preconditions.checkNotNull(filterProperty);
        if (filterProperty.n() == null) {
            return;
        }
        // The lookup is reloaded only when the name changes. This must run before A is replaced,
        // because it compares against the previous property.
        if (this.A == null || !TextUtils.equals(this.A.n(), filterProperty.n())) {
            this.u.a(this.C.a(context, filterProperty.n()));
        }
    }

    private void p() {
        this.u = new o0();
        this.v = new u0();
        // The w variant is fixed by z at creation, and a later a(boolean) does not rebuild it.
        this.w = o() ? new w0() : new v0();
        this.x = new i0();
        this.v.e();
        this.w.e();
        this.u.e();
        this.x.e();
    }

    private void q() {
        // The chain n is cleared and rebuilt from scratch. Order is u, v, w, x, then the effect
        // filter y.
        if (this.o != null) {
            this.o.clear();
        }
        if (this.n != null) {
            this.n.clear();
        }
        if (this.A != null) {
            if (!TextUtils.isEmpty(this.A.n())) {
                this.n.add(this.u);
            }
            if (this.A.y()) {
                this.v.a(this.A.s());
                this.n.add(this.v);
            }
            if (this.A.z()) {
                r();
                this.n.add(this.w);
            }
            if (this.A.x()) {
                this.n.add(this.x);
                // x receives 1 minus the property value, e.g. 0.3 gives 0.7.
                this.x.a(1.0f - this.A.a());
            }
        }
        if (!(this.B == null || TextUtils.isEmpty(this.B.a()) || this.y == null)) {
            this.n.add(this.y);
        }
        // An empty chain falls back to w, so there is always at least one filter.
        if (this.n.isEmpty()) {
            this.n.add(this.w);
        }
        n();
    }

    private void r() {
        this.w.k(this.A.p());
        this.w.g(this.A.i());
        this.w.b(this.A.b());
        this.w.a(this.A.c());
        this.w.j(this.A.o());
        this.w.n(this.A.v());
        this.w.f(this.A.h());
        this.w.m(this.A.u());
        this.w.d(this.A.f());
        this.w.e(this.A.g());
        this.w.c(this.A.d());
        this.w.b(this.A.l());
        this.w.h(this.A.k());
        this.w.c(this.A.r());
        this.w.l(this.A.q());
        this.w.i(this.A.m());
    }

    public void a(Context context, d_2 filterProperty) {
        Preconditions.checkNotNull(filterProperty);
        if (this.v == null) {
            p();
        }
        // This call must precede the assignment below, since it reads the old A.
        b(context, filterProperty);
        this.A = filterProperty;
        q();
    }

    @Override
    public void g() {
        super.g();
        // Only v and x that are absent from the current chain are released here. u and w are not
        // released here.
        if (!(this.v == null || this.n.contains(this.v))) {
            this.v.a();
            this.v = null;
        }
        if (!(this.x == null || this.n.contains(this.x))) {
            this.x.a();
            this.x = null;
        }
        if (this.C != null) {
            this.C.a();
        }
        if (this.y != null) {
            this.y.a();
            this.y = null;
        }
        this.A = null;
        this.B = null;
    }

    public boolean o() {
        return this.z;
    }

    public void a(Context context, c_2 effectProperty) {
        Preconditions.checkNotNull(effectProperty);
        a(effectProperty);
        this.B = effectProperty;
        q();
    }

    private void a(c_2 effectProperty) {
        Preconditions.checkNotNull(effectProperty);
        // A null effect name drops any existing effect filter.
        if (effectProperty.a() == null) {
            if (this.y != null) {
                this.y.a();
                this.y = null;
                return;
            }
            return;
        }
        // Runs before B is overwritten, so the comparison is against the previous effect.
        if (a(this.B, effectProperty)) {
            if (this.y != null) {
                this.y.a();
                this.y = null;
            }
            this.y = r.a(effectProperty);
            this.y.e();
        }
        if (this.y != null) {
            this.y.a(effectProperty.g());
            this.y.a(effectProperty.c());
        }
    }

    private boolean a(c_2 previous, c_2 current) {
        if (current.a() == null) {
            return false;
        }
        if (previous == null) {
            return true;
        }
        if (!TextUtils.equals(current.a(), previous.a())) {
            return true;
        }
        // With equal names, the filter is recreated only if y is missing.
        return TextUtils.equals(current.a(), previous.a()) && this.y == null;
    }

    @Override
    public void a(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (this.y != null) {
            // y is non-null only after a(Context, c_2), which also sets B.
            this.y.a(this.B.e());
        }
        for (l0 filter : l()) {
            // Each frame, i0 filters get this frame's texture as their extra input, with NORMAL
            // rotation.
            if (filter instanceof i0) {
                x0 inputFilter = (i0) filter;
                inputFilter.a(textureId, true);
                inputFilter.a(r2.NORMAL, false, true);
            }
        }
        super.a(textureId, cubeBuffer, textureBuffer);
    }

    public void a(boolean enabled) {
        this.z = enabled;
    }

    @Override
    public void a(int textureId) {
        super.a(textureId);
        if (this.y != null) {
            this.y.a(textureId);
        }
    }
}
