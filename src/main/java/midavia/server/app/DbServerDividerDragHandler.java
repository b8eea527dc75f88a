/*
 * Motion listener that forwards each drag event to onDividerDragged on its DbServer; mouse moves
 * with no button pressed are ignored.
 */
package midavia.server.app;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class DbServerDividerDragHandler extends MouseMotionAdapter {
    final DbServer server;
    
    DbServerDividerDragHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void mouseDragged(MouseEvent mouseEvent) {
        server.onDividerDragged(mouseEvent);
    }
}
