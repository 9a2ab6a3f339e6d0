/*
 * Callback that a dragged gauge handle calls with its position.
 */
package syronor.togabito.support;

public interface ProgressListener {
	void onProgress(double progress);
}
