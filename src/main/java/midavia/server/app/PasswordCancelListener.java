/*
 * Forwards a Cancel button action to the dialog's onCancelPressed, which clears the password and
 * hides it.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordCancelListener implements ActionListener {

  final PasswordDialog dialog;

  PasswordCancelListener(PasswordDialog adaptee) {
    this.dialog = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    dialog.onCancelPressed();
  }

}
