package syronor.togabito.scene;

/* Base class for deferred actions executed by the scene. */
abstract class Task {
	boolean running;
	boolean finished;

	Task(ScriptScene s) {
		running = true;
		// Starts finished; subclasses clear it in their constructors.
		finished = true;
	}

	/* Advance the task one step. */
	protected abstract void update();

	public void tick() {
		update();
	}
}
