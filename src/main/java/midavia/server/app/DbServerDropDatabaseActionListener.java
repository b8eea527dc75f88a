/*
 * Action listener that hands every action event, unchanged, to onDropDatabaseAction on the
 * DbServer given at construction; it holds no other state.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerDropDatabaseActionListener implements ActionListener {
    final DbServer server;
    
    DbServerDropDatabaseActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.onDropDatabaseAction(actionEvent);
    }
}
