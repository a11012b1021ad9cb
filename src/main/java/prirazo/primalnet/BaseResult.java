/*
 * Carries a server reply as a result code string, a description and a payload of any type T;
 * toString prints all three, the payload through its own toString.
 */
package prirazo.primalnet;

public class BaseResult<T> {
    /**
     * 返回码
     */
    public String result;

    /**
     * 返回描述
     */
    public String message;

    /**
     * 返回对象
     */
    public T bizVO;

    public BaseResult(String result, String message, T bizVO) {
        this.result = result;
        this.message = message;
        this.bizVO = bizVO;
    }

    @Override
    public String toString() {
        return "BaseResultBean{" +
                "result='" + result + '\'' +
                ", message='" + message + '\'' +
                ", bizVO=" + bizVO +
                '}';
    }
}
