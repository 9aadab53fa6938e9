package eg.edu.mans.mustudentportal.server;

// Server replacement for the university's servers: one route's handler.
public interface Endpoint {
    Reply handle(Req req) throws Exception;
}
