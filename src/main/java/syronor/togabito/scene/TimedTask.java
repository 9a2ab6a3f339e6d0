package syronor.togabito.scene;

/* Task that decrements a frame counter until completion. */
abstract class TimedTask extends Task{
	int remaining;
	
	public TimedTask(ScriptScene owner, int frames) {
		super(owner);
		remaining = frames;
		finished = false;
	}
	
	/**
	 * Decremented before update, so update sees frames-1 down to 0.
	 */
	public final void tick() {
		remaining -= 1;
		if (remaining <= 0) {
			running = false;
			finished = true;
		}
		super.tick();
	}
}
