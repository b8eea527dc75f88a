package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerFourthActionListener implements ActionListener {
    final DbServer server;
    
    DbServerFourthActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.onStopServerAction(actionEvent);
    }
}
