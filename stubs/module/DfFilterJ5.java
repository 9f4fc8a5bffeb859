/*
 * Stand-in for the DfFilterJ5 module that SingleThread's ThreadRunnable loads from its jar: asks the
 * engine about the request line and headers and returns its code as "result".
 */
import com.df.main.DfFilterModule;
import com.df.utils.NativeLoader;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DfFilterJ5 {

	public Map<String, Object> inspector(HttpServletRequest request, HttpServletResponse response, FilterChain chain, int flg) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("result", NativeLoader.getInstance().LIBFILTER_CheckPolicyOnPreProc(DfFilterModule.requestInfo(request)));
		return result;
	}
}
