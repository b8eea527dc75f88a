package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerThirdActionListener implements ActionListener {
    final DbServer server;
    
    DbServerThirdActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.onStartDbServerClick(actionEvent);
    }
}
