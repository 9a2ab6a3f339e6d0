/*
 * Lists the activation routes that ActivationManager switches on.
 */
package jp.syronor.activation;

public enum ActivationMode
{
  Android, Syronor, Auto, Disabled, Both, Yahoo, Ausp, Tstore;
}
