/*
 * An exception that carries a string error code beside its message; getCode hands that code to the
 * catcher, which may report it alongside the message.
 */
package cfca.sadk.exception;

/**
 * <p>
 * 类描述：<em> 带错误代码的异常,错误代码见 {@link cfca.sadk.constants.Constant}</em>
 * </p>
 * 
 */
public class CodeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;

	public CodeException(String code, String message) {
		super(message);
		this.code = code;
	}

	public CodeException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

}
