// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

/**
 * The files host (<server_base>/files/<name>): the app downloads posters, attachments and module
 * JSON files from here (Downloader.getDownloadUrl, directDownloadUrl), resuming with Range.
 */
final class FileRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        server.files.add("", (request, state) -> {
            String name = String.join("/", request.segments);
            byte[] data = state.files.get(name);
            if (data == null) {
                return Response.error("No such file: " + name, "404").status(404);
            }
            return Response.bytes(data, java.net.URLConnection.guessContentTypeFromName(name));
        });
    }
}
