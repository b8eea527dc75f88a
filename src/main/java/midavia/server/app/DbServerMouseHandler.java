package midavia.server.app;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DbServerMouseHandler extends MouseAdapter {
    final DbServer server;
    
    DbServerMouseHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        server.onDatabaseListClick(mouseEvent);
    }
}
