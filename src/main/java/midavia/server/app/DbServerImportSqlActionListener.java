/*
 * Forwards each action event it receives to the shared DbServer's importSqlFile method, passing
 * the event unchanged and keeping no other state.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerImportSqlActionListener implements ActionListener {
    final DbServer server;
    
    DbServerImportSqlActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.importSqlFile(actionEvent);
    }
}
