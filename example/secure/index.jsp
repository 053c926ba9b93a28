<html><body>Signed in as <%= request.getRemoteUser() %></body></html>
