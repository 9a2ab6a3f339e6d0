package syronor.togabito;

/**
 * 方向を表すenum
 * @see Stage#onSwipe(Direction)
 */
public enum Direction{
	/** 上向き */
	UP,
	/** 下向き */
	DOWN,
	/** 左向き */
	LEFT,
	/** 右向き */
	RIGHT,
	/** 動きなし */
	NEUTRAL
}
