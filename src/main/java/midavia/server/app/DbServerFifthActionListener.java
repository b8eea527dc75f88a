package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerFifthActionListener implements ActionListener {
    final DbServer server;
    
    DbServerFifthActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.onAccessCodeChange(actionEvent);
    }
}
