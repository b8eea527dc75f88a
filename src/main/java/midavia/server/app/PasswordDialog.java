/*
 * Modal password prompt shared through one static instance. showDialog creates or reuses it, fills
 * in title, message and text, then blocks in setVisible(true) until a button, key or window close
 * hides it. OK stores the field's text in password; Cancel, Escape and closing the window set it
 * to null, and showDialog returns that value. Enter and Escape act on key release, and only when
 * the matching press reached the field during the current showing. The dialog pulls itself back to
 * front whenever it loses activation.
 */
package midavia.server.app;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import midavia.server.common.Util;

public class PasswordDialog extends JDialog implements KeyListener {
	private static final long serialVersionUID = -6375857344969305943L;

  /**
   * The single reused dialog; cleared by dispose and rebuilt when a different owner is passed.
   */
  private static PasswordDialog instance = null;

  private Frame owner;
  /**
   * Read by showDialog once the dialog is hidden; null means the user cancelled.
   */
  private String password = null;
  private int pressedKey; // a release whose press went to the dialog before (Enter in the user name dialog) is ignored

  /**
   * The panel put into the content pane
   */
  JPanel contentPanel = new JPanel();
  /**
   * The label holds message field
   */
  JLabel messageLabel = new JLabel();
  /**
   * The field allows password entry
   */
  JPasswordField passwordField = new JPasswordField();
  /**
   * The container of message and password field
   */
  JPanel fieldPanel = new JPanel();
  /**
   * The container of ok and cancel buttons
   */
  JPanel buttonPanel = new JPanel();
  /**
   * The button click hide the dialog
   * and makes password available
   */
  JButton okButton = new JButton();
  /**
   * The button click hide the dialog
   * and set null as password
   */
  JButton cancelButton = new JButton();

  private PasswordDialog(Frame owner) {
    // Modal, so setVisible(true) in showDialog does not return until the dialog is hidden.
    super(owner, Util.getResourceSafe("screen.Password"), true);
    this.owner = owner;
    try {
      // Enabling window events routes them to processWindowEvent without a registered listener.
      this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      initLayout();
      pack();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  void initLayout(){
    messageLabel.setText(Util.getResourceSafe("screen.Enter.the.password") +":");
    messageLabel.setBounds(new Rectangle(15, 10, 150, 18));
    messageLabel.setFont(new Font("Dialog", 0, 11));
    passwordField.setBounds(new Rectangle(15, 30, 220, 18));
    passwordField.setFont(new Font("Dialog", 0, 11));
    passwordField.addKeyListener(this);
    // A null layout lets the setBounds calls above place the label and field.
    fieldPanel.setLayout(null);
    fieldPanel.setBorder(BorderFactory.createEtchedBorder());
    fieldPanel.add(messageLabel, null);
    fieldPanel.add(passwordField, null);
    okButton.setText(Util.getResourceSafe("label.Okay"));
    okButton.setMargin(new Insets(2, 2, 2, 2));
    okButton.addActionListener(new PasswordOkListener(this));
    cancelButton.setText(Util.getResourceSafe("label.Cancel"));
    cancelButton.setMargin(new Insets(2, 2, 2, 2));
    cancelButton.addActionListener(new PasswordCancelListener(this));
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    buttonPanel.setPreferredSize(new Dimension(1, 30));
    // With rows fixed at one, the two buttons sit side by side in equal columns.
    buttonPanel.setLayout(new GridLayout(1, 1, 20, 20));
    buttonPanel.add(okButton, null);
    buttonPanel.add(cancelButton, null);
    contentPanel.setLayout(new BorderLayout());
    contentPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    contentPanel.add(fieldPanel, BorderLayout.CENTER);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);
    this.getContentPane().add(contentPanel, null);
    this.setSize(new Dimension(250, 100));
    contentPanel.setPreferredSize(this.getSize());
    // Centers using the 250 by 100 size set above; a 1920 by 1080 screen puts the top-left corner
    // at (835, 490).
    Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
    this.setLocation( (scrnSize.width - this.getSize().width) / 2,
                     (scrnSize.height - this.getSize().height) / 2);
  }

  public static String showDialog(Frame owner, String title,
                                  String message, String text) {
    if (instance != null) {
      // Disposing clears instance through the dispose override, so the check below builds a dialog
      // for the new owner.
      if (instance.owner != owner) {
        instance.dispose();
      }
    }
    if (instance == null) {
      instance = new PasswordDialog(owner);
    }
    // Null arguments keep the previous title, message or field text, so text from an earlier call
    // stays unless replaced.
    if (title != null) {
      instance.setTitle(title);
    }
    if (message != null) {
      instance.messageLabel.setText(message);
    }
    if (text != null) {
      instance.passwordField.setText(text);
    }
    // Blocks here because the dialog is modal; password is read only after it is hidden.
    instance.setVisible(true);
    return instance.password;
  }

  @Override
  protected void processWindowEvent(WindowEvent e) {
    // Closing the window counts as cancel before the default handling runs.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      onCancelPressed();
    }
    else if (e.getID() == WindowEvent.WINDOW_DEACTIVATED) {
      // Bringing the dialog back to front keeps it above other windows while it waits for input.
      this.toFront();
    }
    super.processWindowEvent(e);
  }

  @Override
  public void setVisible(boolean isVisible) {
    super.setVisible(isVisible);
    if (isVisible) {
      pressedKey = KeyEvent.VK_UNDEFINED;
      // Focus goes to the field on every showing so typing starts there.
      passwordField.requestFocus();
    }
  }

  @Override
  public void dispose() {
    // Clearing instance makes the next showDialog call build a fresh dialog.
    super.dispose();
    instance = null;
  }

  final void onOkPressed() {
    // Copies the field's characters into the result before hiding, which lets showDialog return.
    password = new String(passwordField.getPassword());
    this.setVisible(false);
  }

  final void onCancelPressed() {
    password = null;
    this.setVisible(false);
  }

  public void keyTyped(KeyEvent e) {}
  public void keyPressed(KeyEvent e) {
    pressedKey = e.getKeyCode();
  }

  public void keyReleased(KeyEvent e) {
    // Ignores a release unless it matches the last key pressed in this dialog since it was shown.
    if (e.getKeyCode() != pressedKey) {
      return;
    }
    // Enter confirms unless its source is the cancel button; Escape cancels.
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      if (e.getSource() == cancelButton) {
        onCancelPressed();
      }
      else {
        onOkPressed();
      }
    }
    else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      onCancelPressed();
    }
  }
}
