/*
 * Holds one ranked event (name, date, vote count and id), each set and read through its own
 * accessor with no checks.
 */
package com.tortebex.agora.verbus;

/** One event of the ranking, as votaciones.php lists it. */
public class votaciones {

    private String tvV_nombre;
    private String tvV_fecha;
    /**
     * Until the setters run, the three text fields are null and the count is 0.
     */
    private int tvV_votos;
    private String idVoto;

    public String getTvV_nombre() {
        return tvV_nombre;
    }

    public void setTvV_nombre(String tvV_nombre) {
        this.tvV_nombre = tvV_nombre;
    }

    public String getTvV_fecha() {
        return tvV_fecha;
    }

    public void setTvV_fecha(String tvV_fecha) {
        this.tvV_fecha = tvV_fecha;
    }

    public int getTvV_votos() {
        return tvV_votos;
    }

    public void setTvV_votos(int tvV_votos) {
        this.tvV_votos = tvV_votos;
    }

    public String getIdVoto() {
        return idVoto;
    }

    public void setIdVoto(String idVoto) {
        this.idVoto = idVoto;
    }
}
