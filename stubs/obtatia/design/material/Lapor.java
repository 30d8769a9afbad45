// Stand-in for the maker's framework class obtatia.design.material.Lapor, which can't be had:
// the short message that every handler returns.
package obtatia.design.material;

public class Lapor {

    public String ilapor(int x) {
        if (x > 0) {
            return "<div class='alert alert-success'>Berhasil</div>";
        }
        return "<div class='alert alert-danger'>Gagal</div>";
    }
}
