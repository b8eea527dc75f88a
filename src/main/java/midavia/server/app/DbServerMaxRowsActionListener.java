/*
 * Action listener that passes each action event to onMaxRowsAction on the DbServer supplied at
 * construction and does no work of its own.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerMaxRowsActionListener implements ActionListener {
    final DbServer server;
    
    DbServerMaxRowsActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.onMaxRowsAction(actionEvent);
    }
}
