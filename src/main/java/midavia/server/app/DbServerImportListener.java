package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerImportListener implements ActionListener {
    final DbServer server;
    
    DbServerImportListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.importCsvFile(actionEvent);
    }
}
