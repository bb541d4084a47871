// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

/**
 * One area of the server (users, files, and later courses, posts, chats, exams, products): it adds
 * its routes to the server's routers and, when it has something to sync, its section of the sync
 * reply. A new area is a new XxxRoutes class named in StubServer.AREAS.
 */
public interface Routes {
    void register(StubServer server);
}
