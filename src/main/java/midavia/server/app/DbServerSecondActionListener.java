package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerSecondActionListener implements ActionListener {
    final DbServer server;
    
    DbServerSecondActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.onDropDatabaseAction(actionEvent);
    }
}
