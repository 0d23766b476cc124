/*
 * Draws a 24-hour dial sized from the display width: an outline circle, a filled wedge on an inner
 * circle covering startHr to endHr, a translucent upper half over the outer circle, 24
 * outward-pointing triangles in the ring between the two circles, and hour labels around the edge.
 * Callers set the two hours through the setters, and onDraw turns them into canvas angles with
 * hourToAngle. Each triangle is placed by computeTriCenter, and then computeTopVertex,
 * computeLeftBotVertex and computeRightBotVertex find its corners. All four work in canvas degrees
 * measured clockwise from the right. onDraw recomputes every geometry field on each pass.
 */
package com.fenlebex.iwallclock.CustomClass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.fenlebex.iwallclock.R;

public class ClockView extends View {
	/**
	 * Hour where the wedge starts; onDraw maps it through hourToAngle, so 0 lands at the top of
	 * the dial.
	 */
	private int startHr;
	/**
	 * Hour where the wedge ends. When it equals startHr, only a 3-degree marker is drawn. When it
	 * is one less than startHr, the whole inner circle is filled.
	 */
	private int endHr;
	private Paint outlinePaint, circlePaint, arcPaint, textPaint;
	/**
	 * Scratch rectangle that is refilled by getTextBounds before each label is placed.
	 */
	Rect textBounds;
	/**
	 * Filled only once, in the constructor. Every size in onDraw comes from its widthPixels, not
	 * from the view's own measured size.
	 */
	DisplayMetrics displayMetrics;
	PointF center;
	float radius, innerRadius, centerX, centerY;
	RectF outerRect, innerRect;
	// circle
	float diameter, innerDiameter;
	/**
	 * Top and left edges of the outer circle's bounding box. These anchor the side and top labels
	 * and the triangle distance.
	 */
	float circleTop, circleLeft;	
	/**
	 * 5dp in pixels. This is the gap between the circle and the top and bottom labels.
	 */
	private float margin;
	/**
	 * The four points below are scratch values for the triangle being drawn, overwritten on each
	 * loop pass.
	 */
	private PointF triCenter;
	private PointF topVertex;
	private PointF leftBotVertex;
	private PointF rightBotVertex;
	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int dp = 14;
		float density = getContext().getResources().getDisplayMetrics().density;
		// Converts 14dp to pixels. Adding 0.5 before the int cast rounds to the nearest pixel, so
		// density 1.5 gives 21.5 and then 21.
		int textFontSize = (int) (dp * density + 0.5f);
		outerRect = new RectF();
		innerRect = new RectF();
		// Same rounding as the text size: at density 1.5, 7.5 + 0.5 = 8 pixels.
		margin = (int) (5.0 * density + 0.5f);
		outlinePaint = new Paint();
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setStrokeWidth(2);

		circlePaint = new Paint();
		circlePaint.setColor(getResources().getColor(R.color.circle_grey));
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Style.FILL);
		circlePaint.setStrokeWidth(2);
		// Alpha 150 of 255 makes the half-circle fill translucent, so the wedge drawn before it
		// still shows through.
		circlePaint.setAlpha(150);

		arcPaint = new Paint();
		arcPaint.setColor(getResources().getColor(R.color.circle_pink));
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Style.FILL);
		arcPaint.setStrokeWidth(2);

		textPaint = new Paint();
		textPaint.setColor(getResources().getColor(R.color.black));
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Style.FILL);
		textPaint.setStrokeWidth(2);	
		
		textPaint.setTextSize(textFontSize);
		// Initial value only; onDraw sets the alignment again before each label.
		textPaint.setTextAlign(Align.RIGHT);
		
		textBounds = new Rect();
		
		displayMetrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displayMetrics);
		// Placeholder that onDraw overwrites with the truncated dial center.
		center = new PointF(0.0f, 0.0f);	
	}

	/*
	 * Correct hour labels to angle coordinates
	 * 0.0 is to the right,
	 */
	private float hourToAngle(int hour) {
		// Canvas arcs count degrees clockwise from 3 o'clock, at 15 degrees per hour. That puts
		// hour 6 at 360 (right), 12 at 90 (bottom), 18 at 180 (left) and 0 at 270 (top). For
		// example, hour 9 gives (9-6)*15 = 45 and hour 3 gives 270+45 = 315.
		float angle;
		if (hour > 6) {
			angle = (float) ((hour - 6) * 15.0);
		} else if (hour == 0) {
			angle = 270.0f;
		} else {
			// hour <= 6
			angle = (float) (270 + hour * 15.0);
		}
		return angle;
	}

	/*
	 * angle: position of the triangle on the clock face, 0.0 to 360.0
	 * side: distance from the triangle's center to its vertices
	 * radius: center of the triangle
	 */
	private PointF computeLeftBotVertex(float angle, float side, PointF radius) {
		// Returns the point at distance side from the triangle center in direction angle - 120
		// degrees. Each quadrant splits at 30 degrees into two formulas for that same direction.
		// For example, angle 45 gives displacement 75 and the point (x+side·cos75, y-side·sin75),
		// which is direction -75 = 45-120. Angles above 360 match no branch and return (0,0).
		float startX = 0.0f;
		float startY = 0.0f;
		if (angle <= 90.0) {
			if (angle >= 60.0 || angle >= 30.0) {
				float displacement = (float) (150.0 - (120.0 - (90 - angle)));
				double spaceX = side * Math.cos(Math
						.toRadians(displacement));
				startX = (float) (radius.x + spaceX);
				startY = (float) (radius.y - side
						* Math.sin(Math.toRadians(displacement)));
			} else {
				float displacement = (float) (120.0 - angle - 90.0);
				double spaceX = side * Math.sin(Math
						.toRadians(displacement));
				startX = (float) (radius.x - spaceX);
				startY = (float) (radius.y - side
						* Math.cos(Math.toRadians(displacement)));
			}
		} else if (angle > 90.0 && angle <= 180.0) {
			// Angle 120 gives displacement 60 and beta 0, so the vertex lies straight right of the
			// center, at direction 0 = 120-120.
			float displacement = (float) (90.0 - (angle - 90.0));
			if (displacement >= 60.0) {
				float beta = (float) (120.0 - (90.0 - displacement)- 90.0);
				double spaceX = side * Math.cos(Math.toRadians(beta));
				startX = (float) (radius.x + spaceX);
				startY = (float) (radius.y - side
						* Math.sin(Math.toRadians(beta)));
			} else if (displacement >= 30.0) {
				float beta = (float) (120.0 - (90.0 - displacement)- 90.0);
				double spaceX = side * Math.cos(Math.toRadians(beta));
				startX = (float) (radius.x + spaceX);
				startY = (float) (radius.y - side
						* Math.sin(Math.toRadians(beta)));
			} else {
				startX = (float) (radius.x + side
						* Math.sin(Math.toRadians(150.0 - (120.0 - displacement))));
				startY = (float) (radius.y + side
						* Math.cos(Math.toRadians(150.0 - (120.0 - displacement))));
			}
		} else if (angle > 180.0 && angle <= 270.0) {
			// Angle 195 gives displacement 75, which puts the vertex at (+sin15, +cos15)·side,
			// direction 75 = 195-120.
			float displacement = (float) (90.0 - (angle - 180.0));
			if (displacement >= 60) {
				double spaceX = side * Math.sin((Math.toRadians(30.0 - (90.0 - displacement))));
				startX = (float) (radius.x + spaceX);
				startY = (float) (radius.y + side * Math.cos(Math
						.toRadians(30.0 - (90.0 - displacement))));
			} else {
				double spaceX = side * Math.sin(Math
						.toRadians((60.0 - displacement)));
				startX = (float) (radius.x - spaceX);
				startY = (float) (radius.y + side * Math.cos(Math
						.toRadians(60.0 - displacement)));
			}
		} else if (angle > 270.0 && angle <= 360.0) {
			// Angle 300 gives displacement 30 and beta 60, so the vertex lies straight left, at
			// direction 180 = 300-120.
			float displacement = (float) (angle - 270.0);
			if (displacement >= 60.0 || displacement >= 30.0) {
				float beta = (float) (90.0 - displacement);
				double spaceX = side * Math.cos(Math.toRadians(60.0- beta));
				startX = (float) (radius.x - spaceX);
				startY = (float) (radius.y - side
						* Math.sin(Math.toRadians(60.0 - beta)));
			} else {
				double spaceX = side * Math.sin(Math
						.toRadians(60.0 + displacement));
				startX = (float) (radius.x - spaceX);
				startY = (float) (radius.y + side * Math.cos(Math
						.toRadians(60.0 + displacement)));
			}
		}
		return new PointF(startX, startY);
	}
	
	/**
	 * Returns the point at distance side along angle from the given center, which is (x+side·cos
	 * a, y+side·sin a) in canvas coordinates. The per-quadrant forms all evaluate to this. For
	 * example, with center (500,450), side 286.3 and angle 0, the result is (786.3, 450). Angles
	 * above 360 return (0,0).
	 */
	private PointF computeTriCenter(float angle, float side, PointF radius) {
		float x = 0.0f;
		float y = 0.0f;
		if (angle <= 90.0) {
			x = (float) (radius.x + side * Math.cos(Math.toRadians(angle)));
			y = (float) (radius.y + side * Math.sin(Math.toRadians(angle)));
		} else if (angle > 90.0 && angle <= 180.0) {
			x = (float) (radius.x - side
					* Math.sin(Math.toRadians(angle - 90.0)));
			y = (float) (radius.y + side
					* Math.cos(Math.toRadians(angle - 90.0)));
		} else if (angle > 180.0 && angle <= 270.0) {
			x = (float) (radius.x - side
					* Math.cos(Math.toRadians(angle - 180.0)));
			y = (float) (radius.y - side
					* Math.sin(Math.toRadians(angle - 180.0)));
		} else if (angle > 270.0 && angle <= 360.0) {
			x = (float) (radius.x + side
					* Math.sin(Math.toRadians(angle - 270.0)));
			y = (float) (radius.y - side
					* Math.cos(Math.toRadians(angle - 270.0)));
		}
		return new PointF(x, y);
	}
	
	/**
	 * Mirror of computeLeftBotVertex for direction angle + 120 degrees. For example, angle 0 takes
	 * the else branch with displacement 120, giving (x-side·sin30, y+side·cos30), which is
	 * direction 120. Angles above 360 return (0,0).
	 */
	private PointF computeRightBotVertex(float angle, float side, PointF radius) {
		float x = 0.0f;
		float y = 0.0f;
		if (angle <= 90.0) {
			if (angle >= 60.0 || angle >= 30.0) {
				float beta = (float) (90.0 - angle);
				float displacement = (float) (120.0 - beta - 90.0);
				x = (float) (radius.x - side
						* Math.cos(Math.toRadians(displacement)));
				y = (float) (radius.y - side
						* Math.sin(Math.toRadians(displacement)));
			} else {
				float displacement = (float) (120.0 - angle);
				x = (float) (radius.x - side
						* Math.sin(Math.toRadians(150.0 - displacement)));
				y = (float) (radius.y + side
						* Math.cos(Math.toRadians(150.0 - displacement)));
			}
		} else if (angle > 90.0 && angle <= 180.0) {
			float displacement = (float) (90.0 - (angle - 90.0));
			// Angle 150 gives beta 60, so x stays put and y moves up by side, direction 270 =
			// 150+120.
			if (displacement >= 60.0 || displacement >= 30.0) {
				float beta = (float) (90.0 - displacement);
				x = (float) (radius.x - side
						* Math.cos(Math.toRadians(150.0 - (120.0 - beta))));
				y = (float) (radius.y - side
						* Math.sin(Math.toRadians(150.0 - (120.0 - beta))));
			} else {
				float beta = (float) (120.0 - displacement - 90.0);
				x = (float) (radius.x + side
						* Math.sin(Math.toRadians(beta)));
				y = (float) (radius.y - side
						* Math.cos(Math.toRadians(beta)));
			}
		} else if (angle > 180.0 && angle <= 270.0) {
			float displacement = (float) (90.0 - (angle - 180.0));
			// Angle 210 gives beta 30, so the point is (+cos30, -sin30)·side, direction 330 =
			// 210+120.
			if (displacement >= 60.0 || displacement >= 30.0) {
				float beta = (float) (90.0 - displacement);
				x = (float) (radius.x + side
						* Math.cos(Math.toRadians(60.0 - beta)));
				y = (float) (radius.y - side
						* Math.sin(Math.toRadians(60.0 - beta)));
			} else {
				x = (float) (radius.x + side
						* Math.sin(Math.toRadians(displacement + 60.0)));
				y = (float) (radius.y + side
						* Math.cos(Math.toRadians(displacement + 60.0)));
			}
		} else if (angle > 270.0 && angle <= 360.0) {
			float displacement = (float) (angle - 270);
			// Angle 300 gives beta 60, so the point is (+sin30, +cos30)·side, direction 60, which
			// is 420 wrapped to the circle.
			if (displacement >= 60.0 || displacement >= 30.0) {
				float beta = (float) (90.0 - displacement);
				x = (float) (radius.x - side
						* Math.sin(Math.toRadians(120.0 - beta - 90.0)));
				y = (float) (radius.y + side
						* Math.cos(Math.toRadians(120.0 - beta - 90.0)));
			} else {
				x = (float) (radius.x + side
						* Math.sin(Math.toRadians(60.0 - displacement)));
				y = (float) (radius.y + side
						* Math.cos(Math.toRadians(60.0 - displacement)));
			}
		}
		return new PointF(x, y);
	}
	
	/**
	 * Uses the same formula as computeTriCenter, so this vertex sits farther out along the same
	 * ray from the dial center and each triangle points away from it. For example, angle 90 gives
	 * (x, y+side), which is toward the dial's bottom.
	 */
	private PointF computeTopVertex(float angle, float side, PointF radius) {
		float x = 0.0f;
		float y = 0.0f;
		if (angle <= 90.0) {
			x = (float) (side * Math.cos(Math.toRadians(angle)) + radius.x);
			y = (float) (side * Math.sin(Math.toRadians(angle)) + radius.y);
		} else if (angle > 90.0 && angle <= 180.0) {
			x = (float) (radius.x - side
					* Math.sin(Math.toRadians(angle - 90.0)));
			y = (float) (side * Math.cos(Math.toRadians(angle - 90)) + radius.y);
		} else if (angle > 180.0 && angle <= 270.0) {
			x = (float) (radius.x - side
					* Math.sin(Math.toRadians(90 - (angle - 180.0))));
			y = (float) (radius.y - side
					* Math.cos(Math.toRadians(90 - (angle - 180.0))));
		} else if (angle > 270.0 && angle <= 360.0) {
			x = (float) (radius.x + side
					* Math.cos(Math.toRadians(90 - (angle - 270.0))));
			y = (float) (radius.y - side
					* Math.sin(Math.toRadians(90 - (angle - 270.0))));
		}
		return new PointF(x, y);
	}

	
	public int getEndHr() {
		return endHr;
	}

	public int getStartHr() {
		return startHr;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Sizes come from display width w: the center is (w/2, 0.45w) and the outer diameter is
		// 0.6w. For w = 1000, that is center (500,450) and radius 300, spanning y 150 to 750
		// inside a band 0.9w tall.
		centerX = (float) ((displayMetrics.widthPixels) / 2.0);
		centerY = (float) ((displayMetrics.widthPixels) * 0.9 / 2.0);
		diameter = (float) ((displayMetrics.widthPixels) * 0.6);
		circleTop = centerY - diameter / 2.0f;
		circleLeft = centerX - diameter / 2.0f;
		// Truncated to whole pixels. The outline circle and triangles use this point, while the
		// rectangles use the float centerX and centerY.
		center.set((int) centerX, (int) centerY);
		radius = diameter / 2.0f;
		canvas.drawCircle(center.x, center.y, radius, outlinePaint);
		// Since centerX = w/2 and centerY = 0.9w/2, right = w-left and bottom = 0.9w-top mirror
		// the left and top edges. That makes this the circle's bounding box inset 3 px per side,
		// which is (203,153,797,747) for w = 1000.
		outerRect.set(centerX - radius + 3, centerY - radius + 3, displayMetrics.widthPixels - (centerX - radius + 3), (float) (displayMetrics.widthPixels * 0.9) - (centerY - radius + 3));
		innerDiameter = (float) ((displayMetrics.widthPixels) * 0.55);
		innerRadius = innerDiameter / 2.0f;
		// Inner diameter 0.55w gives radius 275 for w = 1000, so this rectangle is
		// (228,178,772,722).
		innerRect.set(centerX - innerRadius + 3, centerY - innerRadius + 3, displayMetrics.widthPixels - (centerX - innerRadius + 3), (float) (displayMetrics.widthPixels * 0.9) - (centerY - innerRadius + 3));
		float s, startAngle;
		// Each wedge uses useCenter true, so it is a filled pie slice from the center that sweeps
		// clockwise from the start angle.
		if (startHr == endHr) {
			// start equals end: draw a thin marker at the start hour
			startAngle = (float) (hourToAngle(startHr) - 1.5);
			s = 3.0f;
			canvas.drawArc(innerRect, startAngle, s, true, arcPaint);
		} else if (endHr +1 == startHr) {
			// draw a full inner arc
			startAngle = 0.0f;
			// An end one hour before the start covers every hour, so the full circle is filled
			// instead of 23*15 = 345 degrees.
			s = 360;
			canvas.drawArc(innerRect, startAngle, s, true, arcPaint);
		} else {
			int arc;
			// Counts hours forward from start to end, wrapping past midnight. For example, start
			// 22 and end 6 give 24-16 = 8 hours, a 120-degree sweep from 240 that ends at 360
			// (hour 6).
			if (endHr > startHr) {
				arc = (endHr - startHr);
			} else {
				arc = 24 - Math.abs(endHr - startHr);
			}
			s = (float) (arc * 15.0);
			startAngle = hourToAngle(startHr);
			canvas.drawArc(innerRect, startAngle, s, true, arcPaint);
		}

		// Fills the top half of the outer circle, sweeping 180 to 360 through 270. It is drawn
		// after the wedge so its translucent fill lies over it.
		canvas.drawArc(outerRect, 180, 180, true,
				circlePaint);

		// ring between the inner and the outer circle, holding the triangles
		double temp = (float)(centerX - innerDiameter/2.0 - (centerX - diameter/2.0));
		float radiusSmall = (float)(temp/3.5);
		double dLine = (float)(radiusSmall/Math.sin(Math.toRadians(60.0)));
		double halfSide = (dLine/2f);
		double cR = (float)(radiusSmall - Math.tan(Math.toRadians(30.0))*halfSide - radiusSmall/2f);
		
		// Distance from the dial center to each triangle center: radius minus half the ring minus
		// cR. For w = 1000 that is 300-12.5-1.19 ≈ 286.3.
		float triCX = (float)(center.x - circleLeft - temp/2f - cR);
		// The triangle's circumradius is dLine/√3 (about 4.76 for width 1000). Each side therefore
		// equals dLine, and the height equals radiusSmall.
		float circumradius = (float)(halfSide / Math.cos(Math.toRadians(30.0)));
		float angle = 0.0f;
		
		// Draws one triangle per hour, stepping 15 degrees from 0 (hour 6) to 345. Each triangle
		// gets its center first, then vertices in directions angle, angle-120 and angle+120 around
		// that center, and is stroked with outlinePaint.
		for (int i = 0; i < 24; i++) {
			triCenter = computeTriCenter(angle, triCX, center);
			topVertex = computeTopVertex(angle, circumradius, triCenter);
			leftBotVertex = computeLeftBotVertex(angle, circumradius, triCenter);
			rightBotVertex = computeRightBotVertex(angle, circumradius, triCenter);
			Log.i("fun", "virtRadius = " + triCX);
			Log.i("fun", "diagMidTri = " + circumradius);
			 Log.i("fun", "centerOfTri = " + triCenter); 
			 Log.i("fun", "topVTri = " + topVertex); 
			 Log.i("fun", "leftBotVTri = " + leftBotVertex); 
			 Log.i("fun", "rightBotVTri = " + rightBotVertex); 
			 Path path = new Path(); 
			 path.moveTo(topVertex.x,topVertex.y);
			 path.lineTo(leftBotVertex.x, leftBotVertex.y);
			 path.lineTo(rightBotVertex.x, rightBotVertex.y);
			 path.close(); 
			 canvas.drawPath(path, outlinePaint);
			angle += 15.0f;			
		}
		
		// Bounds are measured from the baseline, so subtracting exactCenterY centers the text
		// vertically on centerY. Right alignment makes the label end at the circle's left edge.
		textPaint.setTextAlign(Align.RIGHT);
		textPaint.getTextBounds("晚上6:00  ", 0, "晚上6:00  ".length(), textBounds);
		canvas.drawText("晚上6:00  ", circleLeft, centerY - textBounds.exactCenterY(), textPaint);

		textPaint.setTextAlign(Align.LEFT);
		// The left label's measured bounds are reused to center the right label, which starts at
		// the circle's right edge.
		textPaint.getTextBounds("晚上6:00  ", 0, "晚上6:00  ".length(), textBounds);
		canvas.drawText("  6:00早上", (float) (centerX + diameter / 2.0), centerY
				- textBounds.exactCenterY(), textPaint);

		textPaint.setTextAlign(Align.CENTER);
		textPaint.getTextBounds("12:00", 0, "12:00".length(), textBounds);
		// The first line's baseline sits margin above the circle's top edge, and the second line's
		// baseline sits two text heights above that edge.
		canvas.drawText("12:00", centerX, circleTop - margin, textPaint);
		canvas.drawText("午夜", centerX, circleTop - textBounds.height()
				- textBounds.height(), textPaint);
		
		textPaint.setTextAlign(Align.CENTER);
		textPaint.getTextBounds("12:00", 0, "12:00".length(), textBounds);
		// 0.9w-circleTop equals the circle's bottom edge (centerY+radius, 750 for w = 1000). These
		// baselines sit one and two text heights, plus margin, below it.
		canvas.drawText("12:00", centerX, (float) (displayMetrics.widthPixels * 0.9) - circleTop + textBounds.height()+margin, textPaint);
		textPaint.getTextBounds("中午", 0, "中午".length(), textBounds);
		canvas.drawText("中午", centerX, (float) (displayMetrics.widthPixels * 0.9) - circleTop + textBounds.height()+ textBounds.height() + margin, textPaint);
		
		// Points on the outer circle 45 degrees off each axis, about 212 px from the center in x
		// and y for w = 1000. Upper labels use the point as their baseline, lower ones add a text
		// height to hang below it, and the alignment makes each label extend away from the circle.
		float opp1X = (float) (centerX + radius * Math.cos(Math
				.toRadians(45.0)));
		float opp1Y = (float) (centerY - radius * Math.sin(Math
				.toRadians(45.0)));
		textPaint.setTextAlign(Align.LEFT);
		textPaint.getTextBounds(" 3:00凌晨", 0, " 3:00凌晨".length(), textBounds);
		canvas.drawText(" 3:00凌晨", opp1X, opp1Y, textPaint);
		
		float opp2X = (float) (centerX - radius * Math.cos(Math
				.toRadians(45.0)));
		float opp2Y = (float) (centerY - radius * Math.sin(Math
				.toRadians(45.0)));
		textPaint.setTextAlign(Align.RIGHT);
		textPaint.getTextBounds("晚上9:00 ", 0, "晚上9:00 ".length(), textBounds);
		canvas.drawText("晚上9:00 ", opp2X, opp2Y, textPaint);
		
		float opp3X = (float) (centerX + radius * Math.cos(Math
				.toRadians(45.0)));
		float opp3Y = (float) (centerY + radius * Math.sin(Math
				.toRadians(45.0)));
		textPaint.setTextAlign(Align.LEFT);
		textPaint.getTextBounds("9:00上午", 0, "9:00上午".length(), textBounds);
		canvas.drawText("9:00上午", opp3X, opp3Y + textBounds.height(), textPaint);
		
		float opp4X = (float) (centerX - radius * Math.cos(Math
				.toRadians(45.0)));
		float opp4Y = (float) (centerY + radius * Math.sin(Math
				.toRadians(45.0)));
		textPaint.setTextAlign(Align.RIGHT);
		textPaint.getTextBounds("下午3:00", 0, "下午3:00".length(), textBounds);
		canvas.drawText("下午3:00", opp4X, opp4Y + textBounds.height(), textPaint);
	}

	/**
	 * Only stores the hour; the wedge reflects it the next time onDraw runs.
	 */
	public void setEndHr(int endHr) {
		this.endHr = endHr;
	}

	public void setStartHr(int startHr) {
		this.startHr = startHr;
	}

}
