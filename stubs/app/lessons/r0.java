// A stand-in for the billing library (Google Play Billing), written because it can't be had here; it never charges.
// Acknowledge parameters: the purchase token.
package app.lessons;

public class r0 {
    public final String token;

    private r0(String token) { this.token = token; }

    public static a b() { return new a(); }

    public static class a {
        private String token;
        public a b(String t) { token = t; return this; }
        public r0 a() { return new r0(token); }
    }
}
