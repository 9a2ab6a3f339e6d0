/*
 * Title menu actions; runAction maps each one to a scene change or a direct call.
 */
package syronor.togabito.scene;

enum TitleMenuItem {
   START, CONTINUE, RULE, HELP, OPTION, EXTRA, ENDING, GALLERY, TOI, CHECK
}
