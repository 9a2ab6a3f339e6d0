/*
 * Package-private enum of six named action kinds for the scene package.
 */
package syronor.togabito.scene;

enum Action {
   Vibrate, Horror, Movie, Secret, ButtonHide, ButtonArrange
}
