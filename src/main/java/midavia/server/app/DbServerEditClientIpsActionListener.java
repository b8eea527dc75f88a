/*
 * Forwards each action event it receives to the shared DbServer's editClientIps method, passing
 * the event unchanged and keeping no state of its own.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerEditClientIpsActionListener implements ActionListener {
    final DbServer server;
    
    DbServerEditClientIpsActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.editClientIps(actionEvent);
    }
}
