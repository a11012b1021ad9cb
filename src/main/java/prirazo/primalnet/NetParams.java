/*
 * Joins pairs with "&": addParam("a","1") then addParam("b","2") gives "a=1&b=2"; keys and values
 * are appended as given.
 */
package prirazo.primalnet;

public class NetParams {
    StringBuilder builder = new StringBuilder();

    public void addParam(String key, String value){
        if (builder.length() == 0){
            builder.append(key + "=" + value);
        }else {
            builder.append("&" + key + "=" + value);
        }
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
