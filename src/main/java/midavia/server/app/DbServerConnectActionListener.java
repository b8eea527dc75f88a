/*
 * Action listener that passes each action event to onConnectionCheck on the DbServer supplied at
 * construction and does no work of its own.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerConnectActionListener implements ActionListener {
    final DbServer server;
    
    DbServerConnectActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.onConnectionCheck(actionEvent);
    }
}
