/*
 * Forwards an OK button action to the dialog's onOkPressed, which stores the typed password and
 * hides it.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordOkListener implements ActionListener {

  final PasswordDialog dialog;

  PasswordOkListener(PasswordDialog adaptee) {
    this.dialog = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    dialog.onOkPressed();
  }

}
