/*
 * Mutable point record for a stroke. update overwrites all six values in one call, so a single
 * instance can be refilled for each input event and read through the getters.
 */
package com.bellatro.lib.aswkplaylib.brush;

/**
 * 笔迹上的一个点：位置、笔宽、压力、时间和工具。对象可反复 update 复用，
 * 使用者（BrushesPlotter）需要自己拷贝要保留的值。
 */
public class Spot {
	private float x;
	private float y;
	private float size;			//笔宽，0 表示使用画笔自身的宽度
	private float pressure;		//压力
	private long time;			//时间
	private int tool;			//工具类型

	public Spot() {
	}

	/**
	 * No checks are made here; BrushesPlotter treats a size of 0 or less as "use the pen size" and
	 * raises pressure below 0.3.
	 */
	public void update(float x, float y, float size, float pressure, long time, int tool) {
		this.x = x;
		this.y = y;
		this.size = size;
		this.pressure = pressure;
		this.time = time;
		this.tool = tool;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getSize() {
		return size;
	}

	public float getPressure() {
		return pressure;
	}

	public long getTime() {
		return time;
	}

	public int getTool() {
		return tool;
	}
}
