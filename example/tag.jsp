<%@ taglib prefix="cas" uri="http://rennorix/cas" %>
<cas:auth>
	<cas:loginUrl>http://localhost:8081/login</cas:loginUrl>
	<cas:validateUrl>http://localhost:8081/proxyValidate</cas:validateUrl>
	<cas:authorizedProxy>https://portal.example.com/proxy</cas:authorizedProxy>
</cas:auth>
<html><body>Signed in as <%= session.getAttribute(rennorix.client.filter.AuthenFilter.CAS_FILTER_USER) %></body></html>
