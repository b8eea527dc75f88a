/*
 * Forwards each action event it receives to the shared DbServer's repackageDatabases method,
 * passing the event unchanged and keeping no state of its own.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerRepackageActionListener implements ActionListener {
    final DbServer server;
    
    DbServerRepackageActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.repackageDatabases(actionEvent);
    }
}
