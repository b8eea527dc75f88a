package midavia.server.app;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DbServerMouseClickRelay extends MouseAdapter {
    final DbServer server;
    
    DbServerMouseClickRelay(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        server.onTableListClick(mouseEvent);
    }
}
