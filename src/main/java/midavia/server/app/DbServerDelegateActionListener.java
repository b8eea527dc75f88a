package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerDelegateActionListener implements ActionListener {
    final DbServer server;
    
    DbServerDelegateActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.showIpAddresses(actionEvent);
    }
}
