package syronor.togabito.scene;

import syronor.togabito.SoundManager;

/* TimedTask that scales up the audio volume over time. */
final class VolumeUpTask extends TimedTask {
	VolumeUpTask(ScriptScene owner, int z) {
		// 33 ticks at +0.03 raise the volume by 0.99 in total.
		super(owner, 33);
	}
	
	protected final void update() {
		SoundManager.adjustVolume(0.03f);
	}
}
