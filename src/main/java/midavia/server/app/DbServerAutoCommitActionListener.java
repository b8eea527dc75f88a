/*
 * Action listener that hands every action event, unchanged, to onAutoCommitToggle on the DbServer
 * it holds; the server field is set once and never replaced.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerAutoCommitActionListener implements ActionListener {
    final DbServer server;
    
    DbServerAutoCommitActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.onAutoCommitToggle(actionEvent);
    }
}
