package syronor.togabito.scene;

/* One-shot task that triggers after a fixed number of ticks. */
abstract class CountdownTask extends Task{
	private int remaining;
	
	public CountdownTask(ScriptScene owner, int frames) {
		super(owner);
		remaining = frames;
		finished = false;
	}
	
	/**
	 * update runs only once remaining reaches zero, and again on any later tick.
	 */
	public final void tick() {
		remaining -= 1;
		if (remaining <= 0) {
			running = false;
			finished = true;
			update();
		}
	}
}
