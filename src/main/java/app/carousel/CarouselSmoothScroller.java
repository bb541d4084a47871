/*
 * Drives horizontal smooth scrolling of a carousel from the values of its CarouselLayoutManager.
 * a() returns a vector whose x is the value G0 gives for the target position minus the manager's
 * p, and whose y is 0. It returns null while the manager's u is null.
 */
package app.carousel;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o_2;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselSmoothScroller extends o_2 {
  public final CarouselLayoutManager layoutManager;

  // Scroll vector towards the target position, along x only.
  @Override
  public final PointF a(int targetPosition) {
    if (layoutManager.u == null) {
      return null;
    }

    float targetLeft =
        layoutManager.G0(layoutManager.u.a_4, targetPosition);
    return new PointF(
        targetLeft - layoutManager.p,  /* y= */
        0);
  }

  // Horizontal distance that scrolls the view into place.
  @Override
  public final int f(View view, int snapPreference) {
    float left =
        layoutManager.G0(
            layoutManager.u.a_4,
            RecyclerView.l_2.G(view));
    // The sign is the reverse of a(): here it is p minus the view's value, not the value minus p.
    return (int) (layoutManager.p - left);
  }

  public CarouselSmoothScroller(
      CarouselLayoutManager layoutManager, Context context) {
    super(context);
    this.layoutManager = layoutManager;
  }
}
