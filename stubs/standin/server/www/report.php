<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>Report</title></head>
<body>
<h1>Report this app</h1>
<form id="reasons">
<p><label><input type="radio" name="reason" value="Malware"> Malware or virus</label></p>
<p><label><input type="radio" name="reason" value="Adware"> Unwanted ads</label></p>
<p><label><input type="radio" name="reason" value="Privacy"> Takes private data</label></p>
<p><label><input type="radio" name="reason" value="Fake"> Fake or copied app</label></p>
<p><label><input type="radio" name="reason" value="Other"> Other</label></p>
</form>
<button onclick="send()">Send report</button>
<script>
function send() {
  var chosen = document.querySelector('input[name=reason]:checked');
  window.AnzhiActivitys.reportHarm(chosen ? chosen.value : '', 'Thanks, report sent', 'Choose a reason first');
}
</script>
</body></html>
