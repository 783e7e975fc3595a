<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>Feedback</title></head>
<body>
<h1>Feedback</h1>
<p><textarea id="content" rows="6" style="width:100%" placeholder="What went wrong?"></textarea></p>
<p><input id="contact" style="width:100%" placeholder="Phone or mail (optional)"></p>
<button onclick="send()">Send</button>
<script>
function send() {
  var json = JSON.stringify({content: document.getElementById('content').value,
      contact: document.getElementById('contact').value});
  window.AnzhiActivitys.commitFeedback(json, 'Thanks, feedback sent', 'Please write your feedback');
}
</script>
</body></html>
