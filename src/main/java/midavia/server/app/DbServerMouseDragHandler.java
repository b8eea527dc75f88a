package midavia.server.app;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class DbServerMouseDragHandler extends MouseMotionAdapter {
    final DbServer server;
    
    DbServerMouseDragHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void mouseDragged(MouseEvent mouseEvent) {
        server.onDividerPress(mouseEvent);
    }
}
