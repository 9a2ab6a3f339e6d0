/*
 * When run, shows a short toast with the stored text on NovelGameActivity.instance, so a message
 * can be posted as a Runnable.
 */
package syronor.togabito;

import android.widget.Toast;

    final class ToastRunnable implements Runnable {
        private final String s;
        
        ToastRunnable(String s) {
            this.s = s;
        }
        
        public void run() {
            Toast t = Toast.makeText(NovelGameActivity.instance, s, Toast.LENGTH_SHORT);
            t.show();
        }
    }
