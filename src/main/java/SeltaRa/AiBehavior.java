package SeltaRa;

/** AI controller interface driving per-frame actor decisions. */
public interface AiBehavior {

	/** Execute one AI update tick for the controlled actor. */
	void update();
}
