/*
 * Forwards each action event it receives to the shared DbServer's exportSqlFile method, passing
 * the event unchanged and keeping no other state.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerExportSqlActionListener implements ActionListener {
    final DbServer server;
    
    DbServerExportSqlActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.exportSqlFile(actionEvent);
    }
}
