// Server replacement for the app's servers: one app module's endpoints.
package server;

/** One app module (member, vip, poetry…): registers its paths in the router. */
interface Module {
    void register(Router router);
}
