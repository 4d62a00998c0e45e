/*
 * Callback that Connection.send calls once with the request and the id chosen from its reply.
 */
package unnamed;

interface RequestListener {

    void onResponse(Request request, int id);
}
