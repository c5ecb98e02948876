/*
 * Interpolates a point along a cubic Bézier curve from the animation's start value to its end
 * value, bent by the two control points given to the constructor; each call returns a new PointF.
 */
package com.bratetix.iuandroid.star258.camera;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {

	private PointF pointF1;
	private PointF pointF2;

	public BezierEvaluator(PointF pointF1, PointF pointF2) {
		this.pointF1 = pointF1;
		this.pointF2 = pointF2;
	}

	@Override
	public PointF evaluate(float time, PointF startValue, PointF endValue) {
        // The four weights are (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3. At t = 0.5 they are 0.125,
        // 0.375, 0.375 and 0.125, which sum to 1.
        float timeLeft = 1f-time;
        PointF point = new PointF();

        point.x = timeLeft * timeLeft * timeLeft * (startValue.x)
                + 3 * timeLeft * timeLeft * time * (pointF1.x)
                + 3 * timeLeft * time * time * (pointF2.x)
                + time * time * time * (endValue.x);

        point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
                + 3 * timeLeft * timeLeft * time * (pointF1.y)
                + 3 * timeLeft * time * time * (pointF2.y)
                + time * time * time * (endValue.y);
		
		return point;
	}
}
