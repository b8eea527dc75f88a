package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerClientIpsListener implements ActionListener {
    final DbServer server;
    
    DbServerClientIpsListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.editClientIps(actionEvent);
    }
}
