/*
 * Forwards each action event it receives to the shared DbServer's importCsvFile method, passing
 * the event unchanged and keeping no other state.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerImportCsvActionListener implements ActionListener {
    final DbServer server;
    
    DbServerImportCsvActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.importCsvFile(actionEvent);
    }
}
