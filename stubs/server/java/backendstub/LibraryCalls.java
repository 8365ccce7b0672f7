// Part of the backend stand-in (see BackendStub): the calls of one area of the app.
package backendstub;

final class LibraryCalls {

    private LibraryCalls() {
    }

    static void register(BackendStub stub) {
    }
}
