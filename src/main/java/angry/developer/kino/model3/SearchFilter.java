/*
 * Gson-mapped search criteria whose quality, translate, country and gener each hold one model2
 * Category.
 */
package angry.developer.kino.model3;

import angry.developer.kino.model2.Category;

import com.google.gson.annotations.SerializedName;

public class SearchFilter {


    @SerializedName("quality")
    public Category quality;
    @SerializedName("translate")
    public Category translate;
    @SerializedName("country")
    public Category country;
    @SerializedName("gener")
    public Category gener;
    /**
     * year and rate stay 0 when absent; onlyFilms and onlySerial are independent flags, and
     * nothing stops both being true.
     */
    @SerializedName("year")
    public int year;
    @SerializedName("rate")
    public int rate;
    @SerializedName("onlyFilms")
    public boolean onlyFilms;
    @SerializedName("onlySerial")
    public boolean onlySerial;

}
