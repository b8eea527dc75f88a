/*
 * Forwards each action event it receives to the shared DbServer's exportCsvFile method, passing
 * the event unchanged and keeping no other state.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerExportCsvActionListener implements ActionListener {
    final DbServer server;
    
    DbServerExportCsvActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.exportCsvFile(actionEvent);
    }
}
